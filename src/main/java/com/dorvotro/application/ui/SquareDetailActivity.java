package com.dorvotro.application.ui;

/**
 * Holds a single private integer id and declares no methods.
 */
public class SquareDetailActivity {

    private int id;

}
