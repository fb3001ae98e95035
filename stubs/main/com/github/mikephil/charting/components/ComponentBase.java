/*
 * Stand-in for the chart library's chart parts (description, axes, legend): whether one is shown.
 * The stand-in chart draws none of them.
 */
package com.github.mikephil.charting.components;

public class ComponentBase {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
