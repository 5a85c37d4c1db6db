/*
 * Holds five event-name strings, one per registration source. Each value matches its constant's
 * name exactly.
 */
package com.s.video.library.utils;

public class EventConstants {


    public  static final String  Google_register_source ="Google_register_source";
    public  static final  String Facebook_register_source ="Facebook_register_source";
    public  static final  String Apple_register_source ="Apple_register_source";
    public  static final  String Phone_register_source ="Phone_register_source";
    public  static final  String Email_register_source ="Email_register_source";
}
