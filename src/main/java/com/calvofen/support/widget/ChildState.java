/*
 * Pairs a StateHost, fixed at construction, with a replaceable State whose integer flags begin at
 * zero.
 */
package com.calvofen.support.widget;

final class ChildState
{
    static final class State
    {

        int flags;

        State()
        {
            flags = 0;
        }
    }

    static interface StateHost
    {
    }


    ChildState(StateHost statehost)
    {
        host = statehost;
        state = new State();
    }

    final StateHost host;
    State state;
}
