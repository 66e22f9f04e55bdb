/*
 * Lombok data class of two ints, compared by value, with empty and full constructors.
 */
package com.dorsadex.mfw.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The size of a window or a component.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DimensionDTO {
    private int width;
    private int height;
}
