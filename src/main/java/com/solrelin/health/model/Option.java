/*
 * One choice, with an int id, a name and an int score.
 */
package com.solrelin.health.model;

public class Option {
    public int optionId;
    public String optionName;
    public int score;
}
