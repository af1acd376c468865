package unnamed;

/**
 * Stand-in for the ad SDK's cross-promotion load error.
 */
public class CpAdError {
    private final int code;
    private final String message;

    public CpAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
