package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEdit;

/** Edit cache of sample reminders */
public class SampleRemindersEdit extends BaseRemindersEdit<SampleReminder>
{
}
