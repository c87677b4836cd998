package com.obvetec.school.base.model;

/**
 * Result type of the homework sign-in list screen (HomeWorkSignContract). No screen reads any of
 * its data yet.
 */
public class HomeWorkSignModel {
}
