package com.selnemex.lotsdesi.model

/** The kinds of post; a post's title starts with its kind's name in lower case. */
enum class MediaType { IMAGE, GIF, VIDEO, TEXT }
