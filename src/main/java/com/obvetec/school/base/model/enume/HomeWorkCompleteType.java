/*
 * Plain int codes for a homework completion filter: 0 for all, 2 for complete, 1 for incomplete.
 */
package com.obvetec.school.base.model.enume;

public class HomeWorkCompleteType {

    public static final int HomeWorkCompleteTypeAll = 0;
    public static final int HomeWorkCompleteTypeComplete = 2;
    public static final int HomeWorkCompleteTypeUNComplete = 1;
}
