package com.calledex.internetspeedtest.models

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * One `<server>` of speedtest-servers-static.php. hostUrl is the server's host:port, and
 * uploadUrl its upload.php, whose folder also holds the download files.
 */
@Root(name = "server", strict = false)
class Server {
    @field:Attribute(name = "id")
    var id: String = ""

    @field:Attribute(name = "sponsor")
    var sponsorName: String = ""

    @field:Attribute(name = "name")
    var serverLocation: String = ""

    @field:Attribute(name = "lat")
    var latitude: Double = 0.0

    @field:Attribute(name = "lon")
    var longitude: Double = 0.0

    @field:Attribute(name = "host")
    var hostUrl: String = ""

    @field:Attribute(name = "url")
    var uploadUrl: String = ""
}
