/*
 * Supplies the text a picker shows for one data item.
 */
package com.s.video.library.controls.date;

public interface IPickerViewData {

    String getPickerViewText();

}
