package com.alibaba.ha.adapter;

/**
 * Stand-in for the Alibaba HA plugins.
 */
public enum Plugin {
    tlog
}
