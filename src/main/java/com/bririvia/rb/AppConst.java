package com.bririvia.rb;

/**
 * Values shared by the screens.
 */
public class AppConst {

    /**
     * Address of the ads server. A setting, not a constant: it points at this machine, and the
     * start command and the tests point it at the port their ads server listens on.
     */
    public static String URL_SERVER = "http://localhost:8080";

    /**
     * Extension for JPEG file names, with its leading dot, so it is appended straight to a base
     * name.
     */
    public static final String suffixImageJPG = ".jpg";
}
