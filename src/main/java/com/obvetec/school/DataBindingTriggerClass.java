/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.obvetec.school;

public class DataBindingTriggerClass {
}
