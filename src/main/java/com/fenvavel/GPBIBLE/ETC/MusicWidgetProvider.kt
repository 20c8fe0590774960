package com.fenvavel.GPBIBLE.ETC

import kotlinx.coroutines.Job

/**
 * File-private and shared across the process; null while no job is held.
 */
private var timerJob: Job? = null
