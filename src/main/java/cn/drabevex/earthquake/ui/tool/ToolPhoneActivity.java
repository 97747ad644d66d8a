/*
 * Declares an activity that only inherits EasyActivity's behavior.
 */
package cn.drabevex.earthquake.ui.tool;

import com.dalviria.easyandroid.EasyActivity;

public class ToolPhoneActivity extends EasyActivity {
}
