/*
 * Field-less marker class whose type alone is the information it carries.
 */
package com.s.video.event;

public class HideGuideEvent {
}
