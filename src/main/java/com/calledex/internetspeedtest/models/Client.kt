package com.calledex.internetspeedtest.models

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Root

/**
 * The `<client>` element of speedtest-config.php: where the service places this device.
 */
@Root(name = "client", strict = false)
class Client {
    @field:Attribute(name = "lat")
    var latitude: Double = 0.0

    @field:Attribute(name = "lon")
    var longitude: Double = 0.0
}
