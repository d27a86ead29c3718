/*
 * Id and name of a question plus its Option list, which is null until assigned.
 */
package com.solrelin.health.model;

import java.util.List;

public class Question {
    public int questId;
    public String questName;
    public List<Option> options;
}
