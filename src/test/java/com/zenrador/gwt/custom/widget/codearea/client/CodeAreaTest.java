/*
 * Tests the CodeArea widget in a GWT browser test. Each test attaches widgets to the root panel,
 * finds parts of their DOM with CSS selectors, and drives them with synthetic mouse and change
 * events. The tests check the control row, how text flows between the widget and the textarea
 * inside ".codepress-editor", the modified flag, the highlight and line-number toggles, and
 * language handling. Several tests set values before attaching and check that the values survive
 * attachment. gwtTearDown empties the root panel after each test.
 */
package com.zenrador.gwt.custom.widget.codearea.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.SelectElement;
import com.google.gwt.dom.client.TableElement;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

public class CodeAreaTest extends GWTTestCase
{
	public String getModuleName()
	{
		// GWTTestCase compiles and runs the tests under this module name.
		return "com.zenrador.gwt.custom.widget.codearea.CodeAreaTest";
	}

	protected void gwtTearDown()
	{
		// Detaches every widget added through attach, so the next test starts with an empty root
		// panel.
		RootPanel.get().clear();
	}

	private static CodeArea attach(CodeArea codeArea)
	{
		RootPanel.get().add(codeArea);
		return codeArea;
	}

	private static native Element find(Element root, String selector)/*-{
		return root.querySelector(selector);
	}-*/;

	private static Element find(CodeArea codeArea, String selector)
	{
		return find(codeArea.getElement(), selector);
	}

	/**
	 * Clicks as a mouse does: over, down and up on the element.
	 */
	private static void click(Element element)
	{
		Document document = Document.get();
		int left = NativeEvent.BUTTON_LEFT;
		// All coordinates are zero and no modifier keys are pressed. The over event has no related
		// target, and only the left button is given.
		element.dispatchEvent(document.createMouseOverEvent(0, 0, 0, 0, 0, false, false, false, false, left, null));
		element.dispatchEvent(document.createMouseDownEvent(0, 0, 0, 0, 0, false, false, false, false, left));
		element.dispatchEvent(document.createMouseUpEvent(0, 0, 0, 0, 0, false, false, false, false, left));
	}

	public void testShowsControlRowAboveTextArea()
	{
		CodeArea codeArea = attach(new CodeArea());
		codeArea.setResourceName("query.psl");
		// The widget's root element is a table: row 0 holds the controls and row 1 holds the
		// editor.
		TableElement table = TableElement.as(codeArea.getElement());
		Element controls = table.getRows().getItem(0);
		assertNotNull(find(controls, "[title='syntax highlight']"));
		assertNotNull(find(controls, "[title='line numbers']"));
		SelectElement languages = SelectElement.as(find(controls, "select"));
		assertTrue(UIObject.isVisible(languages));
		// The options are PSL then SQL, so index 1 is SQL; testLanguageReachesTheEditor depends on
		// that order.
		assertEquals("PSL", languages.getOptions().getItem(0).getText());
		assertEquals("SQL", languages.getOptions().getItem(1).getText());
		assertTrue(controls.getInnerText().contains("query.psl"));
		assertNotNull(find(table.getRows().getItem(1), ".codepress-editor"));

		// Built with false, the widget hides its language select.
		assertFalse(UIObject.isVisible(find(attach(new CodeArea(false)), "select")));
	}

	public void testTextGoesThroughTheEditor()
	{
		CodeArea first = new CodeArea();
		first.setText("select 1");
		attach(first);
		Element code = find(first, ".codepress-editor textarea");
		assertEquals("select 1", code.getPropertyString("value"));
		first.setText("select 2");
		assertEquals("select 2", code.getPropertyString("value"));
		// Writing the textarea directly, as typing would, must show up in getText.
		code.setPropertyString("value", "select 3");
		assertEquals("select 3", first.getText());

		CodeArea second = attach(new CodeArea());
		second.setText("other");
		// Setting the second widget's text must leave the first one's untouched.
		assertEquals("select 3", first.getText());
		assertEquals("other", second.getText());

		find(second, ".codepress-editor textarea").setPropertyString("value", "typed");
		// After removing and re-adding the widget, the typed text is kept, and the
		// adjacent-sibling selector shows that no second editor was added.
		RootPanel.get().remove(second);
		attach(second);
		assertEquals("typed", second.getText());
		assertNull(find(second, ".codepress-editor + .codepress-editor"));
	}

	public void testModifiedFollowsTheEditor()
	{
		CodeArea codeArea = attach(new CodeArea());
		codeArea.setText("a");
		// setText on its own does not count as a modification.
		assertFalse(codeArea.isModified());
		find(codeArea, ".codepress-editor textarea").setPropertyString("value", "b");
		assertTrue(codeArea.isModified());
		codeArea.resetModified();
		assertFalse(codeArea.isModified());

		// The same check applies when the text is set before the widget is attached.
		CodeArea setBeforeAttach = new CodeArea();
		setBeforeAttach.setText("a");
		attach(setBeforeAttach);
		assertFalse(setBeforeAttach.isModified());
		find(setBeforeAttach, ".codepress-editor textarea").setPropertyString("value", "b");
		assertTrue(setBeforeAttach.isModified());
	}

	public void testSyntaxToggleSwapsEditorAndTextArea()
	{
		// A one-element array lets the anonymous listener increment the count, because captured
		// locals must be final.
		final int[] clicks = {0};
		CodeArea codeArea = attach(new CodeArea());
		codeArea.setText("x");
		codeArea.addClickListener(new ClickListener()
		{
			public void onClick(Widget sender)
			{
				clicks[0]++;
			}
		});
		Element toggle = find(codeArea, "[title='syntax highlight']");
		Element editor = find(codeArea, ".codepress-editor");
		// textarea.codepress is the plain textarea shown when highlighting is off, separate from
		// the textarea inside the editor.
		Element textArea = find(codeArea, "textarea.codepress");
		assertTrue(codeArea.isHighlight());

		click(toggle);
		// A single toggle click reaches the widget's click listener exactly once.
		assertEquals(1, clicks[0]);
		assertFalse(codeArea.isHighlight());
		assertFalse(UIObject.isVisible(editor));
		assertTrue(UIObject.isVisible(textArea));
		// Turning highlighting off copies the editor's text into the plain textarea.
		assertEquals("x", textArea.getPropertyString("value"));

		textArea.setPropertyString("value", "y");
		click(toggle);
		assertTrue(codeArea.isHighlight());
		assertTrue(UIObject.isVisible(editor));
		assertFalse(UIObject.isVisible(textArea));
		// Turning it back on carries the text edited in the plain textarea back into the editor.
		assertEquals("y", codeArea.getText());

		codeArea.setHighlight(false);
		assertFalse(UIObject.isVisible(editor));
		// Repeating the same setting leaves the editor hidden rather than flipping it.
		codeArea.setHighlight(false);
		assertFalse(UIObject.isVisible(editor));
		codeArea.setHighlight(true);
		assertTrue(UIObject.isVisible(editor));
	}

	public void testLineNumberToggleHidesAndShowsGutter()
	{
		CodeArea codeArea = attach(new CodeArea());
		Element toggle = find(codeArea, "[title='line numbers']");
		Element gutter = find(codeArea, ".codepress-editor pre");
		assertTrue(UIObject.isVisible(gutter));
		click(toggle);
		assertFalse(UIObject.isVisible(gutter));
		click(toggle);
		assertTrue(UIObject.isVisible(gutter));
	}

	public void testLanguageReachesTheEditor()
	{
		CodeArea codeArea = attach(new CodeArea());
		SelectElement languages = SelectElement.as(find(codeArea, "select"));
		languages.setSelectedIndex(1);
		// Setting selectedIndex from script fires no event, so the change event is dispatched by
		// hand.
		languages.dispatchEvent(Document.get().createChangeEvent());
		assertEquals("sql", codeArea.getLanguage());
		// The chosen language is lower-cased and added as a second class on the editor.
		assertEquals("codepress-editor sql", find(codeArea, ".codepress-editor").getClassName());

		CodeArea setBeforeAttach = new CodeArea();
		setBeforeAttach.setLanguage("SQL");
		attach(setBeforeAttach);
		assertEquals("codepress-editor sql", find(setBeforeAttach, ".codepress-editor").getClassName());
	}

	public void testOnlySupportedLanguagesAreKept()
	{
		CodeArea codeArea = new CodeArea();
		// Each pair is an input and the expected kept value. Because one widget is reused, "ql"
		// after "SQL" yields psl, which shows that unsupported or empty input falls back to psl
		// rather than keeping the previous value.
		String[][] cases = {{"SQL", "sql"}, {"ql", "psl"}, {"javascript", "javascript"}, {"", "psl"}};
		for(String[] languageAndKept : cases)
		{
			codeArea.setLanguage(languageAndKept[0]);
			assertEquals(languageAndKept[1], codeArea.getLanguage());
		}
	}
}
