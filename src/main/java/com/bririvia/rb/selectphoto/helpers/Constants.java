package com.bririvia.rb.selectphoto.helpers;

/**
 * Settings of the photo picker.
 */
public class Constants {
    /**
     * Most photos that may be picked; the gallery sets it from its "limit" extra.
     */
    public static int limit = 10;
}
