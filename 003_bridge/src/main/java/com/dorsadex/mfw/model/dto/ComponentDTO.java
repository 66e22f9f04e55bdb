/*
 * Lombok data class with an empty and an all-fields constructor; rect holds the component's
 * position and size.
 */
package com.dorsadex.mfw.model.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A UI control of a window, found by its metaId.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComponentDTO {
    private String metaId;
    private String name;
    private String className;
    private String text;
    private RectangleDTO rect;
}
