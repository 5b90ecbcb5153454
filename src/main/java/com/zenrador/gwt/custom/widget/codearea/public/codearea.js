/*
 * The window functions that CodeArea's native methods call. Each CodeArea gets one CodePress
 * editor, made from its text area and kept by that text area's id.
 */
var codePressEditors = {};

function initCodePress(id, textArea)
{
	var editor = new CodePress(textArea);
	textArea.parentNode.insertBefore(editor, textArea);
	codePressEditors[id] = editor;
}

function getCode(id)
{
	return codePressEditors[id].getCode();
}

function setCode(id, code)
{
	codePressEditors[id].setCode(code);
}

function toggleSyntaxHighlight(id)
{
	codePressEditors[id].toggleEditor();
}

function toggleLineNumbers(id)
{
	codePressEditors[id].toggleLineNumbers();
}

function changeTextAreaLang(id, language)
{
	var editor = codePressEditors[id];
	editor.edit(editor.getCode(), language);
}
