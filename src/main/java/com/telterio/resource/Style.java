/*
 * Four named int constants with consecutive values, 2131230720 to 2131230723, in line order.
 */
package com.telterio.resource;

public final class Style {
        
    public static final int AppBaseTheme = 2131230720;
    public static final int ZProgressBarStyleLarge = 2131230721;
    public static final int AnimEnterExit = 2131230722;
    public static final int DialogStyle = 2131230723;
}
