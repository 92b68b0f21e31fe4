/*
 * Declares an activity that takes all its behavior from BaseActivity.
 */
package com.dalnotro.happiness.getaward;

import com.bririvo.activity.BaseActivity;

public class AwardResultActivity extends BaseActivity {
}
