package pw.otk.lk2.data.auth

import kotlinx.coroutines.flow.FlowCollector

/**
 * Re-runs [AuthRepository.bootstrap] for each emitted signal while the
 * repository is in the [AuthState.LoggedIn] state; other states ignore it.
 */
internal class AuthRepositoryCollector(
    private val repository: AuthRepository,
) : FlowCollector<Unit> {
    /**
     * The state is checked on each signal, so a signal arriving outside LoggedIn is dropped, not
     * replayed later.
     */
    override suspend fun emit(value: Unit) {
        if (repository.state.value is AuthState.LoggedIn) {
            repository.bootstrap()
        }
    }
}
