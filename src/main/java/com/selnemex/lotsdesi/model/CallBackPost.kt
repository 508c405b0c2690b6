package com.selnemex.lotsdesi.model

/** A page of the feed. */
class CallBackPost {

    /** One post; its title starts with the name of its [MediaType] in lower case. */
    class Post(
        var nid: Long = 0,
        var newsTitle: String = "",
        var newsImage: String = "",
        var newsDescription: String = "",
        var videoUrl: String = ""
    )
}
