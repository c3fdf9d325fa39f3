package com.sytazo.plumberconnect.housing_ad;

/**
 * Holds the endpoint both game loaders post their table request to.
 */
public class ServerUrl {
    // The games server's host and path come from the plumber.games.server setting; unset, only the
    // scheme remains.
    static String baseUrl = "http://" + System.getProperty("plumber.games.server", "");

}
