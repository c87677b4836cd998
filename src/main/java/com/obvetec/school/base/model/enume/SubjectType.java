/*
 * Fixed set of school subjects as typed Integer constants numbered 0 through 8 in declaration
 * order. Each constant wraps the integer passed to the Enume base. Code that stores or exchanges
 * these numbers depends on the codes staying as they are.
 */
package com.obvetec.school.base.model.enume;

import net.evsavan.commons.lang.Enume;

public class SubjectType extends Enume.This<Integer, SubjectType> {
    public static final SubjectType CHINA = new SubjectType(0);
    public static final SubjectType MATHS = new SubjectType(1);
    public static final SubjectType ENGLISH = new SubjectType(2);
    public static final SubjectType BIOLOGY = new SubjectType(3);
    public static final SubjectType POLITICS = new SubjectType(4);
    public static final SubjectType HISTORY = new SubjectType(5);
    public static final SubjectType GEOGRAPHY = new SubjectType(6);
    public static final SubjectType PHYSICS = new SubjectType(7);
    public static final SubjectType CHEMISTRY = new SubjectType(8);

    /**
     * Protected, so new values come only from constants declared here or in a subclass.
     */
    protected SubjectType(Integer value) {
        super(value);
    }
}
