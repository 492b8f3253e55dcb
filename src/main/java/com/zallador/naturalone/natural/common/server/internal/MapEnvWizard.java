package com.zallador.naturalone.natural.common.server.internal;

import com.zallador.naturalone.natural.common.server.external.ConnectionException;
import com.zallador.naturalone.natural.common.server.external.IMapHandlerContext;
import com.zallador.naturalone.natural.common.server.external.INdvConnection;
import com.zallador.naturalone.natural.common.server.external.NdvConnectionFactory;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * The Class MapEnvWizard provides a wizard with the page responsible for creating a
 * Natural Server connection.
 */
public class MapEnvWizard extends Wizard implements INewWizard {
    /**
     * Wizard with a single MapEnvPage for a Natural server connection. After it closes, callers
     * read the result through getNdvConnection() and isModified().
     */
    private MapEnvPage page;
    private ISelection selection;
    private INdvConnection ndvConnection;
    /**
     * Only changed through setCorrectPassWord(); nothing in this class reads it.
     */
    private boolean correctPassWord;
    private EMapServerKind kind;
    private ConnectionException connectionException;
    private int messageKind;
    private boolean modified;
    private IMapHandlerContext context;

	/**
	 * Checks if is modified.
	 *
	 * @return true, if is modified
	 */
	public boolean isModified() {
		return modified;
	}

	/**
	 * Sets the modified.
	 *
	 * @param modified the new modified
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Gets the kind.
	 *
	 * @return the kind
	 */
	public EMapServerKind getKind() {
		return kind;
	}

	/**
	 * Gets the message kind.
	 *
	 * @return the message kind
	 */
	public int getMessageKind() {
		return messageKind;
	}

	/**
	 * Gets the connection exception.
	 *
	 * @return the connection exception
	 */
	public ConnectionException getConnectionException() {
		return connectionException;
	}

	/**
	 * Checks if is correct pass word.
	 *
	 * @return true, if is correct pass word
	 */
	public boolean isCorrectPassWord() {
		return correctPassWord;
	}

	/**
	 * Sets the correct pass word.
	 *
	 * @param correctPassWord the new correct pass word
	 */
	public void setCorrectPassWord(boolean correctPassWord) {
		this.correctPassWord = correctPassWord;
	}

    /**
     * Instantiates a new map env wizard.
     *
     * @param context the context
     * @param kind the kind
     * @param messageKind the message kind
     * @param connectionException the connection exception
     */
    public MapEnvWizard(IMapHandlerContext context, EMapServerKind kind, int messageKind, ConnectionException connectionException) {
        this.context = context;
        this.kind = kind;
        this.connectionException = connectionException;
        this.messageKind = messageKind;
        // Reserves a progress monitor area in the wizard dialog.
        setNeedsProgressMonitor(true);
    }

    private IMapHandlerContext getContext() {
        return context;
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public void addPages() {
        // The selection passed in comes from init(). It is still null if init() has not run before
        // the pages are added.
        page = new MapEnvPage(getContext(), selection, this);
        addPage(page);
        // The caption from the context becomes the title. The fixed title is used only when no
        // context was given.
        if (getContext() != null) {
            setWindowTitle(getContext().getCaption());
        }
        else {
            setWindowTitle("Map Environment"); //$NON-NLS-1$
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performCancel() {
        // Clearing the connection lets a caller tell a cancelled wizard from a finished one,
        // because getNdvConnection() returns null after cancel.
        setNdvConnection(null);
        return super.performCancel();
    }



    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performFinish() {
        // The page sets its user id before any page value is read below.
        page.setUserId();

		// Record whether the page was edited before the new connection replaces the old one.
		setModified(page.isPageModified());

		// The host, port, name, credentials, parameters, SSL and OIDC settings come from the page.
		// The SSL no-authentication flag is taken from the connection held before finish. The new
		// connection then replaces that one.
		ndvConnection = NdvConnectionFactory.newInstance(page.getNdvHost(), page.getNdvPort(), page.getNdvName(), page.getNdvUid(), page.getNdvPwd(), page.getNdvParms(),
		        false, page.isSslActive(), ndvConnection.isSslNoAuthentication(), page.isOIDCActive());
        // Always returns true, so the dialog always closes on finish.
        return true;
    }


    /**
     * {@inheritDoc}
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.selection = selection;
    }

	/**
	 * Gets the page.
	 *
	 * @return the page
	 */
	public final MapEnvPage getPage() {
        return page;
    }

	/**
	 * Gets the selection.
	 *
	 * @return the selection
	 */
	public final ISelection getSelection() {
        return selection;
    }


	/**
	 * Sets the ndv connection.
	 *
	 * @param ndvConnection the new ndv connection
	 */
	public void setNdvConnection(INdvConnection ndvConnection) {
        this.ndvConnection = ndvConnection;
    }

    /**
     * Get a connection descriptor.
     *
     * @return ndv Natural Server connection
     */
    public INdvConnection getNdvConnection() {
        return ndvConnection;
    }


}
