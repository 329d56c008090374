package unnamed;

public interface CoroutineScope {
}
