/*
 * Lombok data class with value equality; x and y are the corner that callers offset from to click
 * inside the rectangle.
 */
package com.dorsadex.mfw.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The position and size of a window or a component.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RectangleDTO {
    private int x;
    private int y;
    private int width;
    private int height;
}
