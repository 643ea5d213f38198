/*
 * Base for handlers that turn a JSON response into stored content. handleResponse fetches the
 * shared Content, passes it with the request and response to the subclass's parse, then maps
 * parse's checked failures. Storage, constraint and remote failures become unchecked
 * RuntimeExceptions, while an IOException is reported as a HandlerException tied to the request.
 */
package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;

import java.io.IOException;
import java.sql.SQLException;

public abstract class BaseJsonHandler extends BaseHandler {

    /**
     * Both ids stay 0 unless a constructor sets them; the one-argument constructor sets the back
     * reference to 0 explicitly.
     */
    public long mOwnerId = 0;
    public long mBackReferenceId = 0;

    public BaseJsonHandler() {
    }

    public BaseJsonHandler(final long ownerId) {
        super();
        this.mOwnerId = ownerId;
        this.mBackReferenceId = 0;
    }

    public BaseJsonHandler(final long ownerId, final long backReferenceId) {
        super();
        this.mOwnerId = ownerId;
        this.mBackReferenceId = backReferenceId;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public void handleResponse(final Context context, final HttpRequest request,
                               final HttpResponse response) throws HandlerException {
        try {
            Content content = Content.get();

            // A HandlerException thrown by parse is not caught here and reaches the caller
            // unchanged.
            parse(context, request, response, content);

        } catch (SQLException e) {
            throw new RuntimeException("Problem while storing data", e);
        } catch (OperationApplicationException e) {
            throw new RuntimeException("Constraint failed", e);
        } catch (RemoteException e) {
            throw new RuntimeException("Remote problem", e);
        } catch (IOException e) {
            // JSON parsing failed
            throw new HandlerException(request, "Problem parsing JSON", e);
        }
    }

    public abstract void parse(final Context context, final HttpRequest request,
                               final HttpResponse response, final Content content) throws HandlerException,
            IOException, SQLException, OperationApplicationException, RemoteException;
}
