/*
 * Entry point that builds one CodeArea named example.psl, gives it a three-line procedure as text,
 * sizes it 600 by 300 pixels and adds it to the root panel.
 */
package com.zenrador.gwt.custom.widget.codearea.example.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;
import com.zenrador.gwt.custom.widget.codearea.client.CodeArea;

/**
 * Puts one CodeArea on the host page, Example.html.
 */
public class Example implements EntryPoint
{
	public void onModuleLoad()
	{
		CodeArea codeArea = new CodeArea();
		codeArea.setResourceName("example.psl");
		codeArea.setText("procedure hello\n\tprint 'Hello'\nend");
		codeArea.setSize("600px", "300px");
		RootPanel.get().add(codeArea);
	}
}
