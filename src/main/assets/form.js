// 检疫证明表单：字段、地区与种类的选择，以 name/value 数组提交给 APP（bridge.submitForm）
function fields(list) {
    var html = '';
    for (var i = 0; i < list.length; i++) {
        html += '<p><label>' + list[i][1] + ' <input name="' + list[i][0] + '" id="' + list[i][0] + '"></label>';
        if (areaFields.indexOf(list[i][0]) >= 0) html += ' <button onclick="bridge.getArea(' + areaFields.indexOf(list[i][0]) + ')">选择地区</button>';
        if (list[i][0] == kindFields[0]) html += ' <button onclick="bridge.getKind()">选择种类</button>';
        html += '</p>';
    }
    document.write(html + '<p><button onclick="submitForm()">保存并打印</button></p>');
}
function submitForm() {
    var data = [], inputs = document.getElementsByTagName('input');
    for (var i = 0; i < inputs.length; i++) data.push({name: inputs[i].name, value: inputs[i].value});
    bridge.submitForm(JSON.stringify(data));
}
// 地区：省、市、县
function setArea(tag, json) {
    var a = JSON.parse(json);
    document.getElementById(areaFields[tag]).value = 'sheng_' + a[0].name + 'shi_' + a[1].name + 'xian_' + a[2].name;
}
// 种类：类别、种类
function setKind(json) {
    var d = JSON.parse(json);
    for (var i = 0; i < kindFields.length; i++) document.getElementById(kindFields[i]).value = d[1].sort;
    document.getElementById('QUAR_UNIT').value = d[1].unit;
}
