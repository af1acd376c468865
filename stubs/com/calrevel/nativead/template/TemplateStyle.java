package com.calrevel.nativead.template;

/**
 * Stand-in for the ad SDK: the built-in native-ad templates.
 */
public enum TemplateStyle {
    BANNER_2, INFEED_3_NEW
}
