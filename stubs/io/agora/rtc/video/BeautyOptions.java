/*
 * Stand-in for the Agora RTC SDK (io.agora.rtc:full-sdk, whose native library cannot load under Robolectric):
 * beauty options, recorded by the in-process RtcEngine stand-in; nothing is rendered.
 */
package io.agora.rtc.video;

public class BeautyOptions {
    public BeautyOptions() {
    }
}
