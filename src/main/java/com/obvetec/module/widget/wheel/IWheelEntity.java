/*
 * Supplies the text a wheel picker shows for each entry.
 */
package com.obvetec.module.widget.wheel;

public interface IWheelEntity {

    String getWheelText();

}
