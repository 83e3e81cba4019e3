package pw.otk.lk2.data.api

object ApiConfig {
    // A run points the app at other hosts with -Dotk.api.url, -Dotk.docs.url and -Dotk.portal.url.
    val BASE_URL get() = System.getProperty("otk.api.url") ?: "https://api.service.example"
    val DOCS_URL get() = System.getProperty("otk.docs.url") ?: "https://docs-portal.example"
    val PORTAL_URL get() = System.getProperty("otk.portal.url") ?: "https://portal.example"
    fun url(path: String): String {
        val base = BASE_URL.trimEnd('/')
        // "users" and "/users" both map to BASE_URL + "/users".
        val rel = if (path.startsWith("/")) path else "/$path"
        return "$base$rel"
    }
}
