/*
 * Two typed integer constants that mark an item as finished (1) or not finished (0), built on the
 * library's Enume base class.
 */
package com.obvetec.school.base.model.enume;

import net.evsavan.commons.lang.Enume;

public class FinishType extends Enume.This<Integer, FinishType> {

    public static final FinishType FINISH = new FinishType(1);
    public static final  FinishType UNFINISH = new FinishType(0);

    protected FinishType(Integer value) {
        super(value);
    }
}
