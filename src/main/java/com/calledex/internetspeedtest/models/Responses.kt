/*
 * Both classes map a root named settings, with strict off so children they do not name are
 * skipped; ClientResponse reads the one client element, ServerResponse the server entries of
 * servers.
 */
package com.calledex.internetspeedtest.models

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The `<settings>` documents that the service answers with.
 */
class Responses {

    @Root(name = "settings", strict = false)
    class ClientResponse {
        @field:Element(name = "client")
        var client: Client? = null
    }

    @Root(name = "settings", strict = false)
    class ServerResponse {
        @field:ElementList(name = "servers", entry = "server")
        var servers: List<Server> = mutableListOf()
    }
}
