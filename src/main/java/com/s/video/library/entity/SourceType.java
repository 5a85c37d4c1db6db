/*
 * A plain enum of four constants with no fields or behaviour.
 */
package com.s.video.library.entity;

/**
 * 事件来源
 */
public enum SourceType {

    addPhoto,

    album,
    report,
    feedback;
}
