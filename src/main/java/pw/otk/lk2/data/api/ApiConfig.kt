package pw.otk.lk2.data.api

object ApiConfig {
    const val BASE_URL = "https://api.service.example"
    fun url(path: String): String {
        val base = BASE_URL.trimEnd('/')
        // "users" and "/users" both map to BASE_URL + "/users".
        val rel = if (path.startsWith("/")) path else "/$path"
        return "$base$rel"
    }
}
