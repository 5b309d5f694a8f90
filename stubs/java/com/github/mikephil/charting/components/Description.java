/* Stand-in for MPAndroidChart (components.Description): the description text of a chart; a disabled one is not drawn. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
