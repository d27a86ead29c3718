package com.solrelin.health.view.activity;

/**
 * The lock screen that WYBaseActivity exempts from the user-info fetch.
 */
public class LockScreenActivity extends WYBaseActivity {
}
