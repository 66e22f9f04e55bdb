/*
 * Lombok data class of an x and y coordinate, compared by value through the generated equals.
 */
package com.dorsadex.mfw.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A point on the screen or in a window.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PointDTO {
    private int x;
    private int y;
}
