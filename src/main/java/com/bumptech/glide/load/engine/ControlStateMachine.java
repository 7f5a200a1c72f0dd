package com.bumptech.glide.load.engine;

import java.util.HashMap;
import java.util.Map;

import labrom.stateside.noandr.ControlState;
import labrom.stateside.noandr.Machine;

/**
 * The program's state machine: field currentState is the current state (an idle state to begin
 * with), moveTo() moves to another state, and each state class has one managed instance.
 */
public class ControlStateMachine extends Machine {
    /** The state before any transition. */
    public static final class Idle extends ControlState {
    }

    public volatile Object currentState = new Idle();
    private final Map<Class<? extends ControlState>, ControlState> states = new HashMap<>();

    @Override
    public synchronized ControlState managed(Class<? extends ControlState> stateClass) {
        ControlState state = states.get(stateClass);
        if (state == null) {
            try {
                state = stateClass.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot make state " + stateClass.getName(), e);
            }
            states.put(stateClass, state);
        }
        return state;
    }

    /** True when the machine is not in the given state. */
    public boolean isDifferentState(ControlState state) {
        return currentState != state;
    }

    /** Moves the machine to the state. */
    public void moveTo(ControlState state) {
        currentState = state;
    }
}
