package com.selnemex.lotsdesi.model

/** What a tap on a post card asks for. */
enum class Event { SHARE, LIKE }
