package pw.otk.lk2.data.api

object ApiConfig {
    // A run points the app at another server with -Dotk.api.url=...
    val BASE_URL get() = System.getProperty("otk.api.url") ?: "https://api.service.example"
    fun url(path: String): String {
        val base = BASE_URL.trimEnd('/')
        // "users" and "/users" both map to BASE_URL + "/users".
        val rel = if (path.startsWith("/")) path else "/$path"
        return "$base$rel"
    }
}
