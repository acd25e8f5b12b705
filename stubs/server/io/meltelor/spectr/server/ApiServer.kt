/*
 * Stand-in for the app's API server (https://functions.example, see network/api/ApiContract.kt):
 * an HTTP server on 127.0.0.1 (okhttp's MockWebServer) answering GET /bundles and /recent, paged by
 * `start` and `count`, and GET /preset by `id`, from the data file stubs/server/data/api.json, and
 * serving the files that JSON points to (covers, luts, before/after pictures, preset files) as
 * plain placeholders. Starting it points the app's `api.base.url` setting at it.
 */
package io.meltelor.spectr.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.File
import java.net.InetAddress

class ApiServer(private val dataDir: File = File(System.getProperty("api.data.dir", "stubs/server/data"))) {

    private val server = MockWebServer()
    private lateinit var data: JsonObject
    lateinit var baseUrl: String
        private set

    /** Paths and queries of the requests answered so far, oldest first. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    fun start(): ApiServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        baseUrl = server.url("/").toString().removeSuffix("/")
        data = JsonParser.parseString(File(dataDir, "api.json").readText().replace("{base}", baseUrl)).asJsonObject
        System.setProperty("api.base.url", baseUrl)
        return this
    }

    fun shutdown() {
        server.shutdown()
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        requests.add(url.encodedPath + "?" + (url.encodedQuery ?: ""))
        return when (url.encodedPath) {
            "/bundles" -> page(data.getAsJsonArray("bundles"), url)
            "/recent" -> page(data.getAsJsonArray("recent"), url)
            "/preset" -> preset(url.queryParameter("id")?.toIntOrNull())
            else -> file(url.encodedPath)
        }
    }

    private fun page(list: JsonArray, url: HttpUrl): MockResponse {
        val start = url.queryParameter("start")?.toIntOrNull() ?: 0
        val count = url.queryParameter("count")?.toIntOrNull() ?: list.size()
        val page = JsonArray()
        for (i in start until minOf(list.size(), start + count)) page.add(list[i])
        return json(page.toString())
    }

    /** The preset object of the listing entry with that id: id, name, bundleId and its file url. */
    private fun preset(id: Int?): MockResponse {
        val listed = (data.getAsJsonArray("bundles") + data.getAsJsonArray("recent"))
            .flatMap { it.asJsonObject.getAsJsonArray("presets") }
            .map { it.asJsonObject }
            .firstOrNull { it["id"].asInt == id } ?: return MockResponse().setResponseCode(404)
        val preset = JsonObject()
        for (key in listOf("id", "name", "bundleId", "url")) preset.add(key, listed[key])
        return json(preset.toString())
    }

    private fun file(path: String): MockResponse {
        val placeholder = when (path.substringBeforeLast('/')) {
            "/presets" -> "placeholder.dng"
            "/covers", "/luts", "/pics" -> "placeholder.png"
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setBody(Buffer().write(File(dataDir, placeholder).readBytes()))
    }

    private fun json(body: String) = MockResponse()
        .setHeader("Content-Type", "application/json")
        .setBody(body)

    companion object {
        /** One server for the whole JVM, started on first use. */
        val shared: ApiServer by lazy { ApiServer().start() }
    }
}
