package com.alibaba.ha.adapter.service.tlog;

/**
 * Stand-in for the TLog levels.
 */
public enum TLogLevel {
    INFO
}
