package net.evsavan.commons.guice.tx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * The one connection that a transaction shares. {@code close()} from the application's code
 * leaves it open for the next statement of the same transaction; {@link #reallyClose()} closes it
 * when the transaction ends. Every other call goes to the wrapped connection.
 */
interface TxConnection extends Connection {
    
    void reallyClose() throws SQLException;
    
    static TxConnection wrap(Connection target) {
        return (TxConnection) Proxy.newProxyInstance(TxConnection.class.getClassLoader(),
                new Class<?>[] {TxConnection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "close":
                            return null;
                        case "reallyClose":
                            target.close();
                            return null;
                        default:
                            try {
                                return method.invoke(target, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }
}
