<!-- Appended as is after an exercise's HTML (the adapters, ResultDetailsActivity): answer_open / answer_close show or hide its .answer parts. -->
<script>
function setAnswers(d) {
    var a = document.querySelectorAll(".answer");
    for (var i = 0; i < a.length; i++) a[i].style.display = d;
}
function answer_open() { setAnswers("inline"); }
function answer_close() { setAnswers("none"); }
</script>
