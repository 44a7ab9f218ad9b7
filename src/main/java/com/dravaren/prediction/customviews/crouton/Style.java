package com.dravaren.prediction.customviews.crouton;

/**
 * Look of a {@link Crouton}: the colour of its bar and how long it stays.
 */
public class Style {

    /**
     * ARGB colours with full alpha. Both styles stay for 3000 ms.
     */
    public static final Style ALERT = new Style(0xffcc0000, 3000);
    public static final Style INFO = new Style(0xff669900, 3000);

    final int backgroundColor;
    final int durationInMilliseconds;

    private Style(int backgroundColor, int durationInMilliseconds) {
        this.backgroundColor = backgroundColor;
        this.durationInMilliseconds = durationInMilliseconds;
    }
}
