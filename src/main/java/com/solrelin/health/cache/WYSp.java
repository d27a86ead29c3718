/*
 * Empty subclass of PWYSp, giving this package its own type; it adds no members.
 */
package com.solrelin.health.cache;

import android.annotation.SuppressLint;

import com.bridarix.cache.PWYSp;

@SuppressLint("CommitPrefEdits")
public class WYSp extends PWYSp {
}
