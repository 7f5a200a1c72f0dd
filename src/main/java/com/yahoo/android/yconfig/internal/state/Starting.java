package com.yahoo.android.yconfig.internal.state;

import com.yahoo.android.yconfig.internal.FetchCommand;

import labrom.stateside.noandr.CommandExecution;
import labrom.stateside.noandr.ControlState;

/**
 * The config client's state while it fetches: it runs each fetch command delivered to it, one
 * after another.
 */
public class Starting extends ControlState {

    @Override
    public Object onCommand(Object command, CommandExecution execution) throws Exception {
        if (command instanceof FetchCommand) {
            ((FetchCommand) command).execute(execution.getSystem());
        }
        return null;
    }
}
