/*
 * States of channel init. Init leaves NO_INIT for INITING before doInit runs.
 */
package cn.dallevan.base.adapter;

public enum InitState {
    NO_INIT, INITING, INITED
}
