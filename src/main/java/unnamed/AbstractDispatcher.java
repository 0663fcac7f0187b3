/*
 * Abstract contract for creating event handlers and output handles and for wrapping a stream
 * writer; both constructors do nothing.
 */
package unnamed;

public abstract class AbstractDispatcher {
    public AbstractDispatcher() {}

    public abstract EventHandler createHandler(HandlerSource dataSource, HandlerConfig handlerConfig, HandlerContext context);

    public abstract OutputHandle createOutput(OutputTarget outputStream, StreamWriter writer);

    public abstract StreamWriter wrapInput(StreamWriter inputReader);

    public AbstractDispatcher(int i) {}
}
