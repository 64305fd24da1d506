package com.dortedex.lib.streaming.saveclip

import com.dortedex.lib.streaming.StreamingMethod

/**
 * A part of one recording to export: its stream, the recording's span, and the part's offset
 * into the recording and length.
 */
data class ExportEvent(
    val name: String,
    val rtspUrl: String,
    val streamingMethod: StreamingMethod,
    val additionalHeaders: Map<String, String>,
    val startMillis: Long,
    val endMillis: Long,
    val offsetMillis: Long,
    val lengthMillis: Long
)
